/*
 * Tests XmlDataProvider, which serves the rows of an out-data supplier ahead of the rows of the
 * demo_xmlbill table. The table and the shared entity type are set up once. Each test builds a
 * provider whose supplier filters three fixed rows with the filter the provider passes in,
 * remembers what it kept and counts its own calls. The tests cover paging across both sources, the
 * row counts, which compare signs the supplier filter understands, and the error for a sign it
 * does not understand.
 */
package kd.bos.newdevportal.domaindefine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

class XmlDataProviderTest {
	private static final DynamicObjectType TYPE = new DynamicObjectType("demo_xmlbill");
	/**
	 * Refilled on each provider call; x3 has a null name, which several filter cases depend on.
	 */
	private final List<DynamicObject> supplied = new ArrayList<>();
	/**
	 * Rows the last supplier call let through the filter; keptBy reads them.
	 */
	private List<DynamicObject> kept;
	/**
	 * Counts supplier invocations; JUnit makes a fresh test instance per test, so each test starts
	 * it at zero.
	 */
	private int calls;

	@BeforeAll
	static void table() {
		DB.execute(DBRoute.meta, "create table if not exists demo_xmlbill (id varchar(64) primary key, number varchar(64), name varchar(255))");
		// Emptied first so a rerun still holds exactly d1 to d5, which the count of 8 and the page
		// offsets rely on.
		DB.execute(DBRoute.meta, "delete from demo_xmlbill");
		for (int i = 1; i <= 5; i++) {
			DB.execute(DBRoute.meta, "insert into demo_xmlbill values (?, ?, ?)", "d" + i, "D-" + i, "db " + i);
		}
		for (String p : new String[] { "id", "number", "name" }) {
			TYPE.addProperty(new DynamicProperty(p, String.class, null));
		}
	}

	private XmlDataProvider provider(QFilter... filters) {
		supplied.clear();
		String[][] rows = { { "x1", "A-1", "Apple" }, { "x2", "B-2", "Banana" }, { "x3", "C-3", null } };
		for (String[] r : rows) {
			DynamicObject o = new DynamicObject(TYPE);
			o.set("id", r[0]);
			o.set("number", r[1]);
			o.set("name", r[2]);
			supplied.add(o);
		}
		XmlDataProvider p = new XmlDataProvider();
		p.setEntityType(TYPE);
		p.getQFilters().addAll(List.of(filters));
		// The filter argument works as a predicate over rows, so the supplier returns only the
		// rows that pass the list filters.
		p.initDataList((filter, type, orderBy) -> {
			calls++;
			kept = supplied.stream().filter(filter).collect(Collectors.toList());
			return kept;
		});
		return p;
	}

	private static String ids(List<DynamicObject> rows) {
		// fseq shows each row's position in the combined list, so a result such as x3:2,d1:3
		// proves that one page spans both sources.
		return rows.stream().map(r -> r.get("id") + ":" + r.get("fseq")).collect(Collectors.joining(","));
	}

	@Test
	void suppliedRowsComeFirstThenDatabaseRows() {
		XmlDataProvider p = provider();
		assertEquals("x1:0,x2:1", ids(p.getData(0, 2)));
		// A page across the boundary reads the database from its start; rows keep their list position.
		assertEquals("x3:2,d1:3", ids(p.getData(2, 2)));
		// A later page skips the supplied count: database offset 4 - 3 = 1.
		assertEquals("d2:4,d3:5", ids(p.getData(4, 2)));
		// The query result holds only the last page read, not the whole list.
		assertEquals("d2:4,d3:5", ids(p.getQueryResult().getCollection()));
		// 8 = 3 supplied rows + 5 database rows.
		assertEquals(8, p.getBillDataCount());
		assertEquals(8, p.getRealCount());
		assertEquals(8, p.getMaxCount());
		// Three pages were read, yet the supplier ran only once.
		assertEquals(1, calls);
	}

	private String keptBy(QFilter filter) {
		// A page of 10 covers every row, so the supplier is sure to run before kept is read.
		provider(filter).getData(0, 10);
		return kept.stream().map(r -> r.getString("id")).collect(Collectors.joining(","));
	}

	@Test
	void listFiltersApplyToSuppliedRows() {
		assertEquals("x2", keptBy(new QFilter("number", "=", "B-2")));
		assertEquals("x1,x3", keptBy(new QFilter("number", "!=", "B-2")));
		assertEquals("x1", keptBy(new QFilter("number", "LIKE", "A%")));
		assertEquals("x2", keptBy(new QFilter("name", "like", "%an%")));
		assertEquals("x1", keptBy(new QFilter("name", "not like", "%an%")));
		// in takes a List here and not in takes an array at the next line; both forms are
		// accepted.
		assertEquals("x1,x3", keptBy(new QFilter("number", "in", List.of("A-1", "C-3"))));
		assertEquals("x2,x3", keptBy(new QFilter("number", "not in", new Object[] { "A-1" })));
		assertEquals("x1,x3", keptBy(new QFilter("name", "ftlike", "number,name#APP\bc-3")));
		// A null value fails =, != and ftlike alike, as it fails like and in.
		assertEquals("x1", keptBy(new QFilter("name", "=", "Apple")));
		assertEquals("x2", keptBy(new QFilter("name", "!=", "Apple")));
		assertEquals("x2", keptBy(new QFilter("name", "ftlike", "name#an")));
		assertEquals("x1,x2", keptBy(new QFilter("name", "is not null", null)));
		// QEmptyValue matches the null name with = and the non-null names with <>.
		assertEquals("x3", keptBy(new QFilter("name", "=", QEmptyValue.value)));
		assertEquals("x1,x2", keptBy(new QFilter("name", "<>", QEmptyValue.value)));
		// A filter on the constant 1 = 1 keeps every row.
		assertEquals("x1,x2,x3", keptBy(new QFilter("1", "=", 1)));
	}

	@Test
	void otherCompareSignThrows() {
		XmlDataProvider p = provider(new QFilter("number", ">", "A"));
		KDException e = assertThrows(KDException.class, () -> p.getData(0, 10));
		// Building the provider succeeds; the error comes only when data is read, and its message
		// names the sign.
		assertTrue(e.getMessage().contains(">不支持比较符号。"), e.getMessage());
	}
}
