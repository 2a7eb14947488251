// Stand-in of the host platform: the button a message box was closed with.
package kd.bos.form;

public enum MessageBoxResult {
	Yes, No
}
