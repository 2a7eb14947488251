// Stand-in of the host platform: the entity type of a bill (a document with a number and a status).
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
	public BillEntityType(String name) {
		super(name);
	}
}
