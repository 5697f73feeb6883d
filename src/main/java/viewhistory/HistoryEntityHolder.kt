/*
 * A LiveData of ViewHistoryEntity that also exposes an entity property only this class can set.
 */
package viewhistory

import androidx.lifecycle.MutableLiveData

class HistoryEntityHolder : MutableLiveData<ViewHistoryEntity>() {
    var entity: ViewHistoryEntity? = null
        private set
}
