/*
 * Column value types a factory reports, one per field name, in the same order.
 */
package DataModel;

public enum FieldTypeEnum {
	STRING,
	INT,
	LONG,
	DATE,
	REAL,
	BYTEARR
}
