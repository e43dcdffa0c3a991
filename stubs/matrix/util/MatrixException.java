// Stand-in for the PLM database client API and its server: only the members this project calls.
package matrix.util;

/**
 * Raised for an invalid request to the database or invalid data read from it.
 */
public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}
