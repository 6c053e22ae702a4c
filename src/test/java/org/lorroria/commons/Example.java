package org.lorroria.commons;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;

import org.lorroria.commons.convert.H2Z;
import org.lorroria.commons.convert.ZK2R;
import org.lorroria.commons.db.CSVResultSet;
import org.lorroria.commons.db.MetaDataManager;
import org.lorroria.commons.db.SQLDirect;
import org.lorroria.commons.db.SQLSelect;
import org.lorroria.commons.db.SQLTransaction;
import org.lorroria.commons.db.SQLWhere;

/**
 * Plays the library's caller: a table in an in-memory H2 database, two rows inserted and read back
 * as CSV, then a half-width katakana address (the arguments, or a default) converted to full-width
 * and romanized. Run by the command in README.md.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
		// A named in-memory H2 database, which lasts only while a connection to it is open.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:example");
		new SQLDirect(conn, false).executeSQL("CREATE TABLE city (id INT PRIMARY KEY, name VARCHAR(40), ward VARCHAR(40))");
		// Built after CREATE TABLE so the dictionary holds the city columns, which the untyped
		// addColumn calls below take their types from.
		MetaDataManager.buildDictionary(conn, "PUBLIC");
		String[][] rows = { { "1", "Tokyo", "Minato" }, { "2", "Osaka", "Kita" } };
		for (String[] row : rows) {
			SQLTransaction tx = new SQLTransaction(conn, false);
			tx.setTableName("city");
			tx.addColumn("id", Integer.valueOf(row[0]));
			tx.addColumn("name", row[1]);
			tx.addColumn("ward", row[2]);
			tx.insert();
		}

		SQLSelect select = new SQLSelect(conn, false);
		select.addColumn("id");
		select.addColumn("name");
		select.addColumn("ward");
		select.setTableName("city");
		select.addWhere(new SQLWhere("id <= ?", 2));
		select.setOrderBy("id");
		// A null second argument writes the rows with the default CSV settings.
		new CSVResultSet(select.execute(), null).output(out);
		select.close();
		// The connection is closed before the address part, which uses no database.
		conn.close();

		String address = args.length > 0 ? String.join(" ", args) : "ﾄｳｷｮｳﾄ ﾐﾅﾄｸ ｼﾊﾞｺｳｴﾝ 4-2-8";
		String full = H2Z.convert(address);
		out.println(full);
		out.println(ZK2R.convertLatinForAddress(full));
		// This PrintWriter has no auto-flush, so without this call the buffered output may never
		// reach System.out.
		out.flush();
	}
}
