package app.transaction;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel of the transaction menu; it holds no state yet.
 */
public class TransactionViewModel extends ViewModel {
}
