package viewhistory

import androidx.lifecycle.MutableLiveData as m0_2

class HistoryEntityHolder : m0_2<ViewHistoryEntity>() {
    var entity: ViewHistoryEntity? = null
        private set
}
