package org.lorroria.commons.db;

import java.util.ArrayList;

/**
 * One WHERE condition together with its bind arguments and the AND or OR used to join it.
 */
public class SQLWhere {

	public static enum JoinCondition {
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
		 * One "?" per added value; with no values the result is "x IN ()".
		 */
		private String getCriteria() {
			StringBuilder sb = new StringBuilder(target);
			sb.append(" IN (");
			for (int i = 0 ; i < objs.size() ; i++ ) {
				if (i != 0)
					sb.append(", ");
				sb.append("?");
			}
			sb.append(")");
			return sb.toString();
		}
		
		private Object[] getArgs() {
			return objs.toArray();
		}
	}
	
	private JoinCondition join;
	private String cond;
	private Object[] args;

	public SQLWhere() {
		join = JoinCondition.AND;
		cond = null;
		args = null;
	}	

	public SQLWhere(JoinCondition initJoin) {
		join = initJoin;
		cond = null;
		args = null;
	}

	public SQLWhere(JoinCondition initJoin, String initCond, Object ...argsObj) {
		join = initJoin;
		cond = initCond;
		args = argsObj;
	}	
	
	public SQLWhere(String initCond, Object ...argsObj) {
		join = JoinCondition.AND;
		cond = initCond;
		args = argsObj;
	}

	public INCond beginIN(String target) {
		INCond handler = new INCond(target);
		return handler;
	}
	
	public void addIN(INCond handler, Object obj) {
		handler.addObj(obj);
	}

	public void endIN(INCond handler) {
		// Replaces any earlier condition and arguments with the IN clause.
		cond = handler.getCriteria();
		args = handler.getArgs();
	}
	
	/**
	 * Passing true prefixes "WHERE"; otherwise the join keyword is used. A null cond is written as
	 * "null".
	 */
	public String getWhereString(boolean first) {
		StringBuilder sb = new StringBuilder(" ");
		if (first)
			sb.append("WHERE ");
		else {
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
