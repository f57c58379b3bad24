package billing;

/** Told how many consume requests a purchase query issued (or how many purchases it counted). */
public interface AddressValidator {
    void onCompleted(int count);
}
