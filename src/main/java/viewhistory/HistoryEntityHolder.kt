package viewhistory

import g3.m0_2

class HistoryEntityHolder : m0_2<ViewHistoryEntity>() {
    var entity: ViewHistoryEntity? = null
        private set
}
