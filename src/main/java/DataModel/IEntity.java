/*
 * Contract for change-tracked entities that a repository can key by row id, look up by UID and
 * turn into ContentValues. Setters may throw IllegalAccessException when a state change is
 * refused.
 */
package DataModel;

import android.content.ContentValues;

public interface IEntity {
	public EntityStateEnum getState();
	public void setState(EntityStateEnum state) throws IllegalAccessException;
	public void acceptChanges() throws IllegalAccessException;
	public boolean hasChanges();
	public void delete() throws IllegalAccessException;
	public long getROWID();
	public void setROWID(long value) throws IllegalAccessException;
	public void setUID(String value) throws IllegalAccessException;
	public String getUID();
	public ContentValues populateValues(ContentValues cv);
}
