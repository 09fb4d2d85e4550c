/*
 * A Handle that adds no members and serves only to mark property handles.
 */
package properties

public interface PropertyHandle : Handle
