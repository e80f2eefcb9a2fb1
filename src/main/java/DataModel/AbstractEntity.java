/*
 * Base for change-tracked entities: each holds a row id, a UID and a lifecycle state that starts
 * as Added. Setters that change a value ask setState for Modified, and acceptChanges and delete
 * also go through setState, which alone decides the allowed transitions. populateValues puts the
 * UID into the caller's ContentValues, and subclasses add their own columns.
 */
package DataModel;

import android.content.ContentValues;

public class AbstractEntity implements IEntity {

	protected long mROWID;
	protected String mUID;
	
	protected EntityStateEnum mState = EntityStateEnum.Added;
	
	@Override
	public EntityStateEnum getState() {
		return mState;
	}
	
	@Override
	public void setState(EntityStateEnum state) throws IllegalAccessException {
		// Asking for the current state does nothing. Disallowed moves are ignored without error:
		// an Added entity ignores Modified, becomes Detached when deleted and Original when
		// accepted; a Deleted entity turns Detached on Original or Detached; only a Detached
		// entity throws, on any other state.
		if(state != mState) {
			switch(mState) 
			{
			case Original:
				if(state != EntityStateEnum.Added)
					mState = state;
				
				break;
			case Modified:
				if(state != EntityStateEnum.Added)
					mState = state;
				
				break;
				
			case Added:
				if(state == EntityStateEnum.Deleted ||
				   state == EntityStateEnum.Detached	)
					mState = EntityStateEnum.Detached;
				else if(state == EntityStateEnum.Original)
					mState = EntityStateEnum.Original;
				
				break;
				
			case Deleted:
				if(state == EntityStateEnum.Detached ||
				   state == EntityStateEnum.Original   )
					mState = EntityStateEnum.Detached;
						
				break;
				
			case Detached:
				if(state != EntityStateEnum.Detached)
					throw(new IllegalAccessException("L'entit\u00e0 \u00e8 in gi\u00e0 in stato Detached"));
				break;
			}
		}
	}
	
	@Override
	public void acceptChanges() throws IllegalAccessException {	
		setState(EntityStateEnum.Original);
	}

	@Override
	public boolean hasChanges() {
		// True for Modified, Added and Deleted.
		return mState != EntityStateEnum.Detached && mState != EntityStateEnum.Original; 
	}
	
	@Override
	public void delete() throws IllegalAccessException {
		setState(EntityStateEnum.Deleted);
	}
	
	@Override
	public long getROWID() {
		return mROWID;
	}
	
	@Override
	public void setROWID(long value) throws IllegalAccessException {
		if(mROWID != value) {
			this.mROWID = value;
			setState(EntityStateEnum.Modified);
		}
	}
	
	@Override
	public void setUID(String value) throws IllegalAccessException {
		if(mUID == null || !mUID.equals(value)) {
			mUID = value;
			setState(EntityStateEnum.Modified);
		}
	}
	
	@Override
	public String getUID() {
		return mUID;
	}
	
	@Override
	public ContentValues populateValues(ContentValues cv) {
		cv.put("UID", mUID);
		return cv;
	}
}
