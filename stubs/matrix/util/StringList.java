// Stand-in for the PLM database client API and its server: only the members this project calls.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of strings, used for object ids, select expressions and select results.
 */
public class StringList extends ArrayList<String> {

	public StringList() {
	}

	public StringList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Returns the values as a fixed-size list, in order.
	 */
	public static List<String> asList(String[] values) {
		return Arrays.asList(values);
	}
}
