package unnamed;

import java.io.Serializable;

/**
 * Context chain in which element is the newest entry and left is the rest. The innermost left is a
 * single element rather than another chain, so every chain holds at least two elements.
 */
public final class CombinedContext implements ExecutionContext, Serializable {

    public final ExecutionContext left;

    public final ContextElement element;

    public CombinedContext(ContextElement element, ExecutionContext left) {
        this.left = left;
        this.element = element;
    }

    @Override
    public final boolean equals(Object other) {
        CombinedContext current = this;
        if (this != other) {
            if (other instanceof CombinedContext) {
                CombinedContext otherContext = (CombinedContext) other;
                // Both counts start at 2 because the innermost left is a single element that the
                // loops never step onto.
                int size = 2;
                CombinedContext otherCursor = otherContext;
                int otherSize = 2;
                // Count the elements of both chains before comparing them
                while (true) {
                    ExecutionContext otherLeft = otherCursor.left;
                    if (otherLeft instanceof CombinedContext) {
                        otherCursor = (CombinedContext) otherLeft;
                    } else {
                        otherCursor = null;
                    }
                    if (otherCursor == null) {
                        CombinedContext cursor = this;
                        while (true) {
                            ExecutionContext cursorLeft = cursor.left;
                            if (cursorLeft instanceof CombinedContext) {
                                cursor = (CombinedContext) cursorLeft;
                            } else {
                                cursor = null;
                            }
                            if (cursor == null) {
                                // Chains of different sizes are never equal. With equal sizes,
                                // finding every element of this chain in the other means both hold
                                // the same elements, in any order.
                                if (otherSize == size) {
                                    // Same size: every element of this chain must be found in the other one
                                    boolean containsAll;
                                    while (true) {
                                        ContextElement currentElement = current.element;
                                        if (!ResourceUtils.areEqual(otherContext.get(currentElement.getKey()), currentElement)) {
                                            containsAll = false;
                                            break;
                                        }
                                        ExecutionContext currentLeft = current.left;
                                        if (!(currentLeft instanceof CombinedContext)) {
                                            ContextElement lastElement = (ContextElement) currentLeft;
                                            containsAll = ResourceUtils.areEqual(otherContext.get(lastElement.getKey()), lastElement);
                                            break;
                                        }
                                        current = (CombinedContext) currentLeft;
                                    }
                                    return containsAll;
                                }
                                return false;
                            }
                            size++;
                        }
                    }
                    otherSize++;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        // left is folded first, so operation sees the oldest element first and this one last.
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final int hashCode() {
        // A sum of hashes does not depend on element order, which matches equals.
        int hashCode = this.left.hashCode();
        return this.element.hashCode() + hashCode;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext other) {
        return ResourceUtils.plusContext(this, other);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        // Newer elements are checked first. The walk ends at the innermost element, whose own get
        // decides.
        CombinedContext current = this;
        while (true) {
            ContextElement found = current.element.get(key);
            if (found != null) {
                return found;
            }
            ExecutionContext left = current.left;
            if (!(left instanceof CombinedContext)) {
                return left.get(key);
            }
            current = (CombinedContext) left;
        }
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        ContextElement element = this.element;
        ContextElement found = element.get(key);
        ExecutionContext left = this.left;
        if (found != null) {
            // The key matches this element, so dropping it leaves just left.
            return left;
        }
        ExecutionContext newLeft = left.minusKey(key);
        // Nothing was removed further down, so this chain is returned as is instead of being
        // rebuilt.
        if (newLeft == left) {
            return this;
        }
        // With left emptied, this element stands alone without a chain around it.
        if (newLeft == EmptyContext.INSTANCE) {
            return element;
        }
        return new CombinedContext(element, newLeft);
    }

    @Override
    public final String toString() {
        return "[" + ((String) this.fold("", new StringFolder(0))) + "]";
    }
}
