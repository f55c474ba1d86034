package unnamed;

class RestartNotifier implements Runnable {

    final LoaderTask owner;

    RestartNotifier(LoaderTask _owner) {
        super();
        this.owner = _owner;
    }

    /**
     * The two checks are independent, so both restart notices can appear together.
     */
    public void run() {

        //Obsluga zmiany w grupach SKLEPOW
        //Aby zmiana zostala zastosowana,
        //nalezy zrobic restart programu
        if (RestartFlags.isGroupsChanged()) {
            // Clicking the notice opens the explanation dialog. The program itself is not
            // restarted.
            owner.module.statusIndicator.showNotice(NoticeType.RequiredRestartFromGroups,
                    "", IconId.WARNING, new GroupsChangedListener(this));
        }

        //Obsluga zmiany magazynu na kasie
        //Aby zmiana zostala zastosowana,
        //nalezy zrobic restart programu
        if (RestartFlags.isWarehouseChanged()) {
            owner.module.statusIndicator.showNotice(NoticeType.RequiredRestartFromBufforPos,
                    "", IconId.WARNING, new WarehouseChangedListener(this));
        }

    }

}
