/*
 * Wraps a double array as a mutable numeric vector. add, subtract, scale, offset, fill and
 * normalize change the wrapped array in place, while difference, plus, scaled, withLength,
 * perpendicular and copy return new vectors. The array given to the constructor is stored as is,
 * and getValues returns that same array, so caller and vector share it. When sizes differ,
 * in-place methods return this unchanged, copying methods return null and dot returns 0. parse and
 * toString convert between the vector and a delimited text form that uses a table separator.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 Methods for treating double arrays as vectors.
*/
public class DoubleVector {
    
//===========================================================================

// Counts the runs of consecutive occurrences of c in s.
public static int countChar(String s, char c)
{
    // Adjacent matches count once, e.g. "1,,2,3" with ',' gives 2; an empty string gives 0.
    int count = 0;
    boolean inWord = false;
    for (int i = 0, len = s.length(); i < len; i++) {
        if (s.charAt(i) == c) {
            if (!inWord) {
                count++;
                inWord = true;
            }
        }
        else inWord = false;
    }
    return count;
}

//===========================================================================
 /**
  * values is a separated list of numbers; tokens that cannot be parsed become 0
  */
public static DoubleVector parse(String values)
{
    // The length is one more than the number of comma runs.
    double[] result = new double[countChar(values, ',') + 1];
        StringTokenizer tok = new StringTokenizer(values, StringTable.get(1694));
        int count = 0;
        while(tok.hasMoreTokens()) {
            try {
                // count is advanced before parsing, so in the catch count - 1 is the slot of the
                // token that failed.
                result[count++] = NumberParser.parse(tok.nextToken());
            }
            catch (NumberFormatException nfe) {
                result[count - 1] = 0;
            }
        }
        
        return new DoubleVector(result);
}

//===========================================================================
    private double[] values;

//===========================================================================

public DoubleVector(int length)
{
    values = new double[length];
    fill(0);
}

//===========================================================================

public DoubleVector(double[] values)
{
    // Keeps the caller's array, so changes made through either side are visible to both.
    this.values = values;
}

//===========================================================================

public int size() {return values.length;}

//===========================================================================

public double[] getValues() { return values;}

//===========================================================================

public int[] toIntArray()
{
    // Math.round rounds halves upward, e.g. 2.5 becomes 3 and -2.5 becomes -2.
    int[] result = new int[values.length];
    for (int i = values.length - 1; i >= 0; i--)
        result[i] = (int)Math.round(values[i]);
    return result;
}

//===========================================================================

public DoubleVector fill(double value)
{
    for (int i = values.length - 1; i >= 0; i--)
        values[i] = value;
    return this;
}

//===========================================================================

public double magnitude()
{
    return Math.sqrt(magnitudeSquared());
}

//===========================================================================

public double magnitudeSquared()
{
    double value = 0;
    for (int i = values.length - 1; i >= 0; i--)  
        value += (values[i] * values[i]);
    return value;
}

//===========================================================================
// fluent methods
//===========================================================================

public DoubleVector subtract(DoubleVector dv)
{
    // A size mismatch silently leaves this vector unchanged.
    if (dv.size() != size()) return this;  
    double[] dvv = dv.getValues();
    for (int i = values.length - 1; i >= 0; i--)  
        values[i] -= dvv[i];
    return this;
}

//===========================================================================

public DoubleVector scale(double scalar)
{
    for (int i = values.length - 1; i >= 0; i--) values[i] *= scalar;
    return this;
}

//===========================================================================

public void offset(double value)
{
    // Unlike the other in-place methods this returns nothing, so it cannot be chained.
    for (int i = values.length - 1; i >= 0; i--) values[i] += value;
}

//===========================================================================

public DoubleVector add(DoubleVector dv)
{
    if (dv.size() != size()) return this;  
    double[] dvv = dv.getValues();
    for (int i = values.length - 1; i >= 0; i--)  
        values[i] += dvv[i];
    return this;
}

//===========================================================================

public DoubleVector difference(DoubleVector dv)
{
    // Returns null on a size mismatch, so callers must check before chaining.
    if (dv.size() != size()) return null; 
    double[] result = new double[values.length];
    double[] dvv = dv.getValues();
    for (int i = values.length - 1; i >= 0; i--)  
        result[i] = values[i] - dvv[i];
    return new DoubleVector(result);
}

//===========================================================================

public DoubleVector scaled(double scalar)
{
    double[] result = new double[values.length];
    for (int i = values.length - 1; i >= 0; i--) result[i] = values[i] * scalar;
    return new DoubleVector(result);
}

//===========================================================================

public DoubleVector plus(DoubleVector dv)
{
    if (dv.size() != size()) return null; 
    double[] result = new double[values.length];
    double[] dvv = dv.getValues();
    for (int i = values.length - 1; i >= 0; i--)  
        result[i] = values[i] + dvv[i];
    return new DoubleVector(result);
}

//===========================================================================

public boolean isZero()
{
    for (int i = values.length - 1; i >= 0; i--)
        if (values[i] != 0.0) return false;
    return true;
}

//===========================================================================

public double dot(DoubleVector dv)
{
    double result = 0;
    if (dv.size() != size()) return result; 
    double[] dvv = dv.getValues();
    for (int i = values.length - 1; i >= 0; i--) result += (values[i] * dvv[i]);
    return result;
}

//===========================================================================

public DoubleVector normalize(double length)
{
    // Scales in place to the requested length, e.g. (3,4) with length 10 has magnitude 5, is
    // scaled by 2 and becomes (6,8). A zero vector is left unchanged.
    double len = magnitude();
    if (len != 0) scale(length/len);
    return this;
}

//===========================================================================

public DoubleVector withLength(double length)
{
    double len = magnitude();
    // A zero vector yields a new all-zero vector of the same size rather than null.
    if (len != 0) return scaled(length/len);
    return scaled(0);
}

//===========================================================================

public DoubleVector perpendicular()
{
    // Only defined for 2D vectors. (x, y) maps to (-y, x), e.g. (1, 0) becomes (0, 1), a quarter
    // turn counterclockwise in standard axes.
    if (size() != 2) return null;
    double[] result = new double[2];
    result[0] = -values[1];
    result[1] = values[0];
    return new DoubleVector(result);
}


//===========================================================================

public DoubleVector copy()
{
    // Scaling by 1 yields a new array, so the copy no longer shares storage with this vector.
    return scaled(1);
}

//===========================================================================

public String toString()
{
    String result = "";

    if (values.length > 0) {

        // Values are joined with the same table separator that parse splits on. An empty vector
        // returns a separate table string instead.
        result += values[0];
        for (int i = 1; i < values.length; i++)

            result =result + StringTable.get(1694) + 
                values[i];

        return  result;
   }
   return StringTable.get(402); 

}

//===========================================================================

} /** end class declaration */
