// Stand-in for the PLM database client API and its server: an in-memory database that the host
// fills, read through the select expressions this project asks for.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Holds the types, objects, attributes, interfaces and relationships of one session.
 */
public class Context {

	private final Map<String, String> _parentTypes = new HashMap<>();
	private final Map<String, String> _objectTypes = new HashMap<>();
	private final Map<String, Map<String, String>> _attributes = new HashMap<>();
	private final Map<String, Set<String>> _interfaces = new HashMap<>();
	/** Each connection is {relationship, from id, to id}. */
	private final List<String[]> _connections = new ArrayList<>();

	public Context() {
	}

	/**
	 * Declares a type; parentType is null for a root type.
	 */
	public void addType(String type, String parentType) {
		_parentTypes.put(type, parentType);
	}

	public void addObject(String physicalId, String type) {
		_objectTypes.put(physicalId, type);
		_attributes.put(physicalId, new HashMap<>());
		_interfaces.put(physicalId, new LinkedHashSet<>());
	}

	public void setAttribute(String physicalId, String attribute, String value) {
		_attributes.get(physicalId).put(attribute, value);
	}

	public void addInterface(String physicalId, String interfaceName) {
		_interfaces.get(physicalId).add(interfaceName);
	}

	public void connect(String relationship, String fromPhysicalId, String toPhysicalId) {
		_connections.add(new String[] { relationship, fromPhysicalId, toPhysicalId });
	}

	/**
	 * Returns the type of an object; an unknown id throws.
	 */
	String getObjectType(String physicalId) throws MatrixException {
		String type = _objectTypes.get(physicalId);
		if (type == null)
			throw new MatrixException("No object with physicalid " + physicalId);
		return type;
	}

	/**
	 * Evaluates one select expression on an object and returns its values, in connection order for
	 * the selects that follow relationships. An unknown select throws.
	 */
	StringList select(String physicalId, String select) throws MatrixException {
		String type = getObjectType(physicalId);
		StringList values = new StringList();
		if (select.equals("physicalid"))
			values.add(physicalId);
		else if (select.equals("type"))
			values.add(type);
		else if (select.startsWith("type.kindof["))
			values.add(isKindOf(type, argument(select)) ? "TRUE" : "FALSE");
		else if (select.startsWith("attribute["))
			values.add(_attributes.get(physicalId).getOrDefault(argument(select), ""));
		else if (select.equals("interface"))
			values.addAll(_interfaces.get(physicalId));
		else if (select.startsWith("interface["))
			values.add(_interfaces.get(physicalId).contains(argument(select)) ? "TRUE" : "FALSE");
		else if (select.startsWith("from[") || select.startsWith("to[") || select.startsWith("relationship[")) {
			// "from[R]" and "to[R]" start at that end of an R connection, "relationship[R]" at either;
			// the "from." or "to." that follows names the end whose object REST is evaluated on.
			String relationship = argument(select);
			String rest = select.substring(select.indexOf("].") + 2);
			int reached = rest.startsWith("from.") ? 1 : 2;
			rest = rest.substring(rest.indexOf('.') + 1);
			for (String[] connection : _connections) {
				boolean touches = select.startsWith("from[") ? connection[1].equals(physicalId)
						: select.startsWith("to[") ? connection[2].equals(physicalId)
						: connection[1].equals(physicalId) || connection[2].equals(physicalId);
				if (touches && connection[0].equals(relationship))
					values.addAll(select(connection[reached], rest));
			}
		}
		else
			throw new MatrixException("Unsupported select " + select);
		return values;
	}

	private boolean isKindOf(String type, String kind) {
		for (String current = type; current != null; current = _parentTypes.get(current)) {
			if (current.equals(kind))
				return true;
		}
		return false;
	}

	private static String argument(String select) {
		return select.substring(select.indexOf('[') + 1, select.indexOf(']'));
	}
}
