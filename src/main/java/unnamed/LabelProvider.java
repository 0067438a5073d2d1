package unnamed;

/**
 The texts a BarChartPanel labels its bars with, by text id (89 to 93 for the five bars).
*/
public interface LabelProvider
{
    public String label(int id);
}
