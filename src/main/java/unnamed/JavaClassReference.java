package unnamed;

public final class JavaClassReference implements JavaClassHolder
{
    @Override
    public final Class getJavaClass() {
        return this.javaClass;
    }

    /**
     * Equal only to another reference that wraps an equal Class. A null class makes equals and
     * hashCode throw.
     */
    @Override
    public boolean equals(final Object other) {
        return other instanceof JavaClassReference && this.javaClass.equals(((JavaClassReference) other).javaClass);
    }

    @Override
    public int hashCode() {
        return this.javaClass.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.javaClass.toString());
        builder.append(" (Kotlin reflection is not available)");
        return builder.toString();
    }

    public JavaClassReference(final Class javaClass) {
        this.javaClass = javaClass;
    }

    public final Class javaClass;
}
