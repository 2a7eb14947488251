// Stand-in of the host platform: the categories metadata is stored under.
package kd.bos.metadata.dao;

public enum MetaCategory {
	Entity, Form
}
