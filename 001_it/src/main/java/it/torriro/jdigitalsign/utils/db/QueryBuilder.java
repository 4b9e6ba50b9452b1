/*
 * Collects field, operator and value conditions, and turns them into a WHERE clause with one
 * placeholder for each condition. The values are then bound to a PreparedStatement in the same
 * order. buildWhere and apply must run on the same unchanged list so placeholder positions match
 * the values.
 */
package it.torriro.jdigitalsign.utils.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilder {
	private static class QueryPiece {
		private final String field;
		private final String op;
		private final Object value;

		public QueryPiece(String field, String op, Object value) {
			this.field = field;
			this.op = op;
			this.value = value;
		}

		public String getField() {
			return field;
		}

		public String getOp() {
			return op;
		}

		public Object getValue() {
			return value;
		}
	}

	private final List<QueryPiece> query = new ArrayList<QueryPiece>();

	public void add(String field, Object value) {
		add(field, "=", value);
	}

	public void add(String field, String op, Object value) {
		query.add(new QueryPiece(field, op, value));
	}

	/**
	 * Pieces (A,=,1) and (B,=,2) with op "OR" give " WHERE (A = ?) OR (B = ?)". An empty builder
	 * gives "", so the result can be appended to a query unchanged.
	 */
	public String buildWhere(String op) {
		final StringBuilder sb = new StringBuilder();
		if (query.size() > 0)
			sb.append(" WHERE ");
		boolean first = true;
		for (final QueryPiece q : query) {
			if (!first)
				sb.append(" ").append(op).append(" ");
			else
				first = false;
			sb.append("(").append(q.getField()).append(" ").append(q.getOp()).append(" ?)");
		}
		return sb.toString();
	}

	public void apply(PreparedStatement st) throws SQLException {
		apply(st, 1);
	}

	/**
	 * firstIndex lets the values follow placeholders bound earlier in the statement; two pieces
	 * with firstIndex 3 go to positions 3 and 4.
	 */
	public void apply(PreparedStatement st, int firstIndex) throws SQLException {
		for (final QueryPiece q : query)
			st.setObject(firstIndex++, q.getValue());
	}

	public boolean isEmpty() {
		return query.size() == 0;
	}
}
