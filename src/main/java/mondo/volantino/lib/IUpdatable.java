/*
 * Contract for screens that reload data in the background and record whether updates were checked.
 */
package mondo.volantino.lib;

public interface IUpdatable {
	public void loadAsync();
	public void setUpdatesChecked(boolean value);
}
