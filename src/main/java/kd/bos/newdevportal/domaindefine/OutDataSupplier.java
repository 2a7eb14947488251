/*
 * Supplies the rows XmlDataProvider serves ahead of the database rows: applied once with the row
 * filter, the entity type of the list and the order-by expression.
 */
package kd.bos.newdevportal.domaindefine;

@FunctionalInterface
public interface OutDataSupplier<A, B, C, R> {

	R apply(A a, B b, C c);
}
