/*
 * A property read from a receiver of type T, also callable as a function of that receiver.
 */
package properties

public interface MemberProperty<T, out V> : Property<V>, (T) -> V {
    public interface MemberAccessor<T, out V> : Property.Accessor<V>, (T) -> V

    public val getter: MemberAccessor<T, V>

    public fun getDelegate(receiver: T): kotlin.Any?
}
