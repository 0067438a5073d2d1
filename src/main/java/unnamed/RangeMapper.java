package unnamed;

/**
 * Interpolates value ranges mapping stepwise. First from {@code 0} to {@code pivotValue}
 * for {@code from <= pivot}. And from {@code pivotValue} to {@code maxValue} for 
 * {@code from > pivot}
 *
 */
public class RangeMapper {
	/**
	 * @param from position to map, normally between 0 and 1
	 * @param maxValue value reached at {@code from == 1}
	 * @param pivot position of the pivot
	 * @param pivotValue value reached at {@code from == pivot}
	 * @return the rounded interpolated value
	 */
	public static int interpolate(float from, int maxValue, float pivot, int pivotValue) {
		float value;
		if (from <= pivot) {
			// Interpolation from 0 to pivotValue
			if (pivot > 0) {
				value = from * pivotValue / pivot;
			} else
				value = 0;
		} else {
			// Interpolation from pivotValue to maxValue
			float invPivot = 1.0f - pivot;
			if (invPivot > 0) {
				value = (from - pivot) * (maxValue - pivotValue) / invPivot;
			} else
				value = 0;
			value += (pivotValue);
		}

		return Math.round(value);
	}
}
