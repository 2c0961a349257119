/**
 * Base of the records kept by kind.
 */
public abstract class DataRecord {

	public byte kind;
}
