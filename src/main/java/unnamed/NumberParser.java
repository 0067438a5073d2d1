package unnamed;

/**
 Reads the numbers of DoubleVector's lists.
*/
public class NumberParser
{

//===========================================================================

// The number s stands for, blanks around it allowed; throws NumberFormatException otherwise.
public static double parse(String s)
{
    return Double.parseDouble(s);
}

//===========================================================================

}
