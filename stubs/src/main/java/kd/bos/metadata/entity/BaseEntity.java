// Stand-in of the host platform: the root entity of base data (a bill entity without bill-only controls).
package kd.bos.metadata.entity;

public class BaseEntity extends BillEntity {
}
