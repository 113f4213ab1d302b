/*
 * Immutable pair of a value and a time in a given TimeUnit, compared and hashed by all three
 * fields.
 */
package scheduling;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

public final class TimedValue<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public TimedValue(T t, long time, TimeUnit timeUnit) {
        this.value = t;
        this.time = time;
        // A null unit fails here with a NullPointerException. The value may be null, and equals
        // and hashCode handle that.
        this.unit = ObjectHelper.requireNonNull(timeUnit, "unit is null");
    }

    public long getTime() {
        return this.time;
    }

    public T getValue() {
        return this.value;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (!(o instanceof TimedValue)) {
            return false;
        }
        TimedValue timedValue = (TimedValue) o;
        // Time and unit are compared separately, so 1 SECONDS and 1000 MILLISECONDS are unequal.
        return ObjectHelper.equals(this.value, timedValue.value) && this.time == timedValue.time && ObjectHelper.equals(this.unit, timedValue.unit);
    }

    @Override // java.lang.Object
    public int hashCode() {
        Object obj = this.value;
        int hashCode = obj != null ? obj.hashCode() : 0;
        long timeValue = this.time;
        // For example, a null value with time 5 gives (0 * 31 + 5) * 31 = 155, plus the unit's
        // hash code.
        return (((hashCode * 31) + ((int) (timeValue ^ (timeValue >>> 31)))) * 31) + this.unit.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }
}
