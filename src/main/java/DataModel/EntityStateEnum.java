/*
 * Entity lifecycle states; AbstractEntity.setState governs which moves between them are allowed.
 */
package DataModel;

public enum EntityStateEnum {
	Original,
	Modified,
	Added,
	Deleted,
	Detached,
}
