package unnamed;

public interface LabelFormatter {

    /**
     * Formats the text of a label.
     *
     * @param   label text to use
     * @param   name of the item targeted by the label
     * @param   reference for the object link, or null if unknown
     * @param   position label position
     * @return  formatted text
     */
    public String formatLabel( String label, String name, String reference, int position);    
}
