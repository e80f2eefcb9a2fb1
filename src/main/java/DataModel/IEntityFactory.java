/*
 * Builds entities of one type and describes their table, their column names and the matching
 * column types.
 */
package DataModel;

public interface IEntityFactory<T> {
	public Class<T> getEntityClass();
	public T createEntity();
	public T createEntity(Object[] fieldVals);
	public String[] getFieldNames();
	public FieldTypeEnum[] getFieldTypes();
	public String getTableName();
}
