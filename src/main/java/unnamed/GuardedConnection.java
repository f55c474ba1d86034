/*
 * Wraps a DbConnection and consults a shared Lifecycle handle before each call, so code that keeps
 * a connection after its pool entry was released cannot go on using it. Statement creation and
 * transaction calls throw DataAccessException once the entry is released, while read-only queries
 * return placeholder values instead. A null handle disables all checks. commit and rollback also
 * call start on the handle, which marks the entry so that the pool closes it rather than reusing
 * it.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class GuardedConnection implements DbConnection {
	
	private DbConnection delegate;
	private Lifecycle handle;
	
	public GuardedConnection(DbConnection delegate, Lifecycle handle) {
		this.delegate = delegate;
		this.handle = handle;
	}
	
	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException, DataAccessException {
		if (handle != null) {
			if (handle.isRunning()) {
				throw new DataAccessException("Database is released to pool");
			}
		}
		return delegate.prepareStatement(sql);
	}
	
	@Override
	public Statement createStatement() throws SQLException, DataAccessException {
		if (handle != null) {
			if (handle.isRunning()) {
				throw new DataAccessException("Database is released to pool");
			}
		}
		return delegate.createStatement();
	}
	
	/**
	 * close is never blocked, so a released connection can still be closed.
	 */
	@Override
	public void close() {
		delegate.close();
	}
	
	@Override
	public void commit() throws DbConnectionException, DataAccessException {
		if (handle != null) {
			if (handle.isRunning()) {
				throw new DataAccessException("Database is released to pool");
			}
			// The entry is marked before the delegate commits, so it is marked even if the commit
			// fails.
			handle.start();
		}
		delegate.commit();
	}
	
	@Override
	public void rollback() throws DbConnectionException, DataAccessException {
		if (handle != null) {
			if (handle.isRunning()) {
				throw new DataAccessException("Database is released to pool");
			}
			handle.start();
		}
		delegate.rollback();
	}
	
	@Override
	public void beginTransaction() throws DataAccessException {
		if (handle != null) {
			if (handle.isRunning()) {
				throw new DataAccessException("Database is released to pool");
			}
		}
		delegate.beginTransaction();
	}
	
	@Override
	public void endTransaction() throws DataAccessException {
		if (handle != null) {
			if (handle.isRunning()) {
				throw new DataAccessException("Database is released to pool");
			}
		}
		delegate.endTransaction();
	}
	
	/**
	 * After release this does nothing instead of throwing.
	 */
	@Override
	public void clearWarnings() {
		if (handle != null) {
			if (handle.isRunning()) {
				return;
			}
		}
		delegate.clearWarnings();
	}
	
	@Override
	public boolean isConnected() {
		if (handle != null) {
			if (handle.isRunning()) {
				return false;
			}
		}
		return delegate.isConnected();
	}
	
	@Override
	public String getUrl() {
		if (handle != null) {
			if (handle.isRunning()) {
				return "";
			}
		}
		return delegate.getUrl();
	}
	
	@Override
	public DbType getDatabaseType() {
		// After release a fixed MS_SQL_SERVER value is reported instead of the delegate's type.
		if (handle != null) {
			if (handle.isRunning()) {
				return DbType.MS_SQL_SERVER;
			}
		}
		return delegate.getDatabaseType();
	}
	
	@Override
	public String getUserName() {
		if (handle != null) {
			if (handle.isRunning()) { 
				return ""; 
			}
		}
		return delegate.getUserName();
	}
	
	@Override
	public String getServerName() {
		if (handle != null) {
			if (handle.isRunning()) { 
				return "";
			}
		}
		return delegate.getServerName();
	}
}
