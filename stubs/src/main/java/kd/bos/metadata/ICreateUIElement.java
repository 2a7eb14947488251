// Stand-in of the host platform: an entity element that adds its own elements when dropped in the designer.
package kd.bos.metadata;

public interface ICreateUIElement {
	void createUIElements(CreateUIElementArgs args);
}
