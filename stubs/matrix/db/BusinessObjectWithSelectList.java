// Stand-in for the PLM database client API and its server: only the members this project calls.
package matrix.db;

import java.util.ArrayList;

/**
 * The rows returned by BusinessObject.getSelectBusinessObjectData, in the order of the ids asked for.
 */
public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}
