// Stand-in of the host platform: a text label.
package kd.bos.form.control;

public class Label extends Control {
	public void setText(String text) {
		clientCall("setText", text);
	}
}
