// Stand-in of the host platform: an entry (detail rows) entity.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity {
}
