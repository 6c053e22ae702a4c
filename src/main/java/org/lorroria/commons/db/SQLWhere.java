/*
 * Holds one condition of a WHERE clause: its text, its arguments, and the AND or OR that joins it
 * to the condition before it. An IN list is built with beginIN, repeated addIN calls and then
 * endIN, which overwrites this condition's text and arguments. The INCond handle keeps the values
 * until endIN is called.
 */
package org.lorroria.commons.db;

import java.util.ArrayList;

public class SQLWhere {
	private JoinCondition join;
	private String cond;
	private Object[] args;

	public enum JoinCondition {
		AND, OR
	}

	public static class INCond {
		private String target;
		private ArrayList<Object> objs;

		private INCond(String t) {
			target = t;
			objs = new ArrayList<Object>();
		}

		private void addObj(Object obj) {
			objs.add(obj);
		}

		/**
		 * Emits one placeholder per value, e.g. three values give "id IN (?, ?, ?)"; with no
		 * values the text is "id IN ()". A null value is written as NULL, since null where
		 * arguments are not bound.
		 */
		private String getCriteria() {
			StringBuffer sb = new StringBuffer(target);
			sb.append(" IN (");
			for (int i = 0; i < objs.size(); i++) {
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(objs.get(i) == null ? "NULL" : "?");
			}
			sb.append(")");
			return sb.toString();
		}

		private Object[] getArgs() {
			return objs.toArray();
		}
	}

	public SQLWhere() {
		// The join word is not used for the first condition of a query, which is written after
		// WHERE instead.
		join = JoinCondition.AND;
		cond = null;
		args = null;
	}

	public SQLWhere(JoinCondition initJoin) {
		join = initJoin;
		cond = null;
		args = null;
	}

	public SQLWhere(JoinCondition initJoin, String initCond, Object... argsObj) {
		join = initJoin;
		cond = initCond;
		args = argsObj;
	}

	public SQLWhere(String initCond, Object... argsObj) {
		join = JoinCondition.AND;
		cond = initCond;
		args = argsObj;
	}

	public INCond beginIN(String target) {
		return new INCond(target);
	}

	public void addIN(INCond handler, Object obj) {
		handler.addObj(obj);
	}

	public void endIN(INCond handler) {
		cond = handler.getCriteria();
		// Every value is returned, nulls included; SQLSelect skips the nulls when binding.
		args = handler.getArgs();
	}

	public String getWhereString(boolean first) {
		StringBuffer sb = new StringBuffer(" ");
		if (first) {
			sb.append("WHERE ");
		} else {
			sb.append(join.toString());
			sb.append(" ");
		}
		sb.append(cond);

		return sb.toString();
	}

	public Object[] getObjects() {
		return args;
	}

}
