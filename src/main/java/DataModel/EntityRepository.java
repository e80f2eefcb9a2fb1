/*
 * Keeps entities keyed by row id in the inherited map, while mList keeps them in insertion order
 * and a lazily built map gives lookup by UID. Entities without a stored row get temporary negative
 * ids from mAddIdx. merge and AddNew keep the map, the list and the index in step; the inherited
 * put or remove bypass the list and the index.
 */
package DataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EntityRepository<T> extends HashMap<Long, T> {

	private static final long serialVersionUID = 5661208335535906481L;
	
	HashMap<String, T> mUIDIndex = null;
	List<T> mList = new ArrayList<T>();
	/**
	 * Next temporary id, shared by merge and AddNew: two new entities merged get -1 and -2, then
	 * AddNew gives -3.
	 */
	long mAddIdx = -1;
	
	public EntityRepository() {};

	public EntityRepository(Collection<T> entities) {
		super();
		merge(entities);
	}
	
	public void merge(Collection<T> entities) {
		merge(entities, true);
	}
	
	public void merge(Collection<T> entities, boolean replace) {
		for(T elem : entities) {
			IEntity e = (IEntity)elem;
			if(e.getROWID() < 0) {
				try {
					e.setROWID(mAddIdx);
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
				
				mAddIdx--;
			}
			
			Long key = new Long(e.getROWID());
			// With replace false, an existing key keeps its old entity.
			if(replace || !containsKey(key)) {
				// A replaced entity keeps its place in the ordered list.
				int pos = mList.indexOf(put(key, elem));
				// put returns the entity it displaced, or null, and indexOf(null) is -1, so a new
				// key is appended.
				if(pos >= 0)
					mList.set(pos, elem);
				else
					mList.add(elem);
			}
		}
		
		clearUIDIndex();
	}
	
	public void merge(EntityRepository<T> repo) {
		merge(repo.values());
	}
	
	public void acceptChanges() {
		for(T elem : values()) {
			IEntity e = (IEntity)elem;
			if(e.hasChanges())
				try {
					e.setState(EntityStateEnum.Original);
				} catch (IllegalAccessException ex) {
				}
		}
	}
	
	public List<T> getChanges() {
		ArrayList<T> lst = new ArrayList<T>();
		
		for(T elem : values()) {
			IEntity e = (IEntity)elem;
			if(e.hasChanges())
				lst.add(elem);
		}
		
		return lst;			
	}
	
	public T findByROWID(long rowid) {
		return get(new Long(rowid));
	}
	
	public T findByUID(String uid) {
		// Built on first use after any merge or AddNew; with duplicate UIDs, the entity iterated
		// last wins.
		if(mUIDIndex == null) {
			mUIDIndex = new HashMap<String, T>();
			
			for(T elem : values()) {
				IEntity e = (IEntity)elem;
				mUIDIndex.put(e.getUID(), elem);
			}
		}
		
		return mUIDIndex.get(uid);
	}
	
	public void clearUIDIndex() {
		if(mUIDIndex != null) {
			mUIDIndex.clear();
			mUIDIndex = null;
		}
	}
	
	public void AddNew(T t) {
		IEntity e = (IEntity)t;
		// Entities not in the Added state are ignored.
		if(e.getState() == EntityStateEnum.Added) {
			try {
				e.setROWID(mAddIdx);
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
			
			put(new Long(mAddIdx), t);
			mList.add(t);
			mAddIdx--;
			clearUIDIndex();
		}
	}

	public List<T> orderedList() {
		return mList;
		
	}
}
