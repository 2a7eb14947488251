// Stand-in of the host platform: asked by the designer to create the elements of a dropped element type.
package kd.bos.form.control.events;

public interface CreateUIElemntListener {
	void createUIByType(CreateUIByTypeEvent e);
}
