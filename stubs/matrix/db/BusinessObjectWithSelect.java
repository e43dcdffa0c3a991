// Stand-in for the PLM database client API and its server: only the members this project calls.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/**
 * One object's row of select results.
 */
public class BusinessObjectWithSelect {

	private final String _typeName;
	private final Map<String, StringList> _selectData;

	BusinessObjectWithSelect(String typeName, Map<String, StringList> selectData) {
		_typeName = typeName;
		_selectData = selectData;
	}

	/**
	 * Returns the first value of the select, or "" when there is none.
	 */
	public String getSelectData(String select) {
		StringList values = getSelectDataList(select);
		return values == null ? "" : values.get(0);
	}

	/**
	 * Returns all values of the select, or null when there is none.
	 */
	public StringList getSelectDataList(String select) {
		StringList values = _selectData.get(select);
		return values == null || values.isEmpty() ? null : values;
	}

	public String getTypeName() {
		return _typeName;
	}
}
