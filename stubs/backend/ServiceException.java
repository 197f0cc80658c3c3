/*
 * Stand-in for the app's backend: a refusal thrown by a service method, answered as
 * {"error_code":code,"error_msg":msg}.
 */
package backend;

public class ServiceException extends RuntimeException {
	public final int code;

	public ServiceException(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
