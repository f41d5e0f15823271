package in.taltanix.manyavarasm.utility;

/**
 * One photo of the survey's image grid.
 */
public class CustomGallery {
    public String sdcardPath;
    public boolean isSelected;
}
