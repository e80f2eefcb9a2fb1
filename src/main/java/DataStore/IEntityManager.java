/*
 * Contract for loading entities by condition, page, rowid or UID and writing collections back; in
 * EntityManager the sqlCmd parameters are WHERE-clause text, and writes return affected row
 * counts.
 */
package DataStore;

import DataModel.PageInfo;

import java.util.Collection;
import java.util.List;

public interface IEntityManager<T> {
	
	public PageInfo<T> getEntitiesPaged (String sqlCmd, int pageIndex,int pageSize);
	public PageInfo<T> getEntitiesPaged (String sqlCmd, String orderby, String[] params, int pageIndex,int pageSize);
	public List<T> getEntities (String sqlCmd, String orderBy, String[] params);
	public List<T> getEntities (String sqlCmd);

	public T getEntity(long rowID);
	public T getEntityByUID(String uid);

	public int ApplyChanges(Collection<T> entities);

	public int Update(Collection<T> entities);
	public int Insert(Collection<T> entities);
	public int Delete(Collection<T> entities);
    
}
