package app.result;

/**
 * Holds shared Success and InProgress instances as interface constants.
 */
public interface States {

    Success success = new Success();
    InProgress inProgress = new InProgress();
}
