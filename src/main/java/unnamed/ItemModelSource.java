package unnamed;

/**
 * Supplies a primary and a secondary model. Implementers must provide both.
 */
public interface ItemModelSource {

    PrimaryModel getPrimaryModel();

    SecondaryModel getSecondaryModel();
}
