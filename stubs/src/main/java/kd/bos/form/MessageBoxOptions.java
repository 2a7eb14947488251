// Stand-in of the host platform: buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
	OKCancel
}
