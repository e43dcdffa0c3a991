// Stand-in for the PLM database client API and its server: only the members this project calls.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Reads objects of the database held by a Context.
 */
public class BusinessObject {

	/**
	 * Returns one row for each id, in order, holding the values of each select evaluated on that
	 * object. An unknown id or select throws. The last argument is accepted and not used.
	 */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList physicalIds,
			StringList selects, boolean expandRelationships) throws MatrixException {
		BusinessObjectWithSelectList rows = new BusinessObjectWithSelectList();
		for (String physicalId : physicalIds) {
			Map<String, StringList> selectData = new HashMap<>();
			for (String select : selects)
				selectData.put(select, context.select(physicalId, select));
			rows.add(new BusinessObjectWithSelect(context.getObjectType(physicalId), selectData));
		}
		return rows;
	}
}
