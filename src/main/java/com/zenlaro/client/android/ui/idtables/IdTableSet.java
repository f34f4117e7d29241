/*
 * Variant that adds 437653505 to the header group and appends it again at the end of getAllIds.
 * Because the base merge calls the overridden getHeaderIds, the result is footer, three header
 * ids, sequence, extra, core, then that id: 74 entries. The other overrides only delegate and make
 * the getters public.
 */
package com.zenlaro.client.android.ui.idtables;

public final class IdTableSet extends IdTableBase {

    @Override
    public final int[] getAllIds() {
        return concatArrays(super.getAllIds(), new int[]{
                437653505
        });
    }

    @Override
    public final int[] getCoreIds() {
        return super.getCoreIds();
    }

    @Override
    public final int[] getExtraIds() {
        return super.getExtraIds();
    }

    @Override
    public final int[] getSequenceIds() {
        return super.getSequenceIds();
    }

    @Override
    public final int[] getHeaderIds() {
        return concatArrays(super.getHeaderIds(), new int[]{
                437653505
        });
    }

    @Override
    public final int[] getFooterIds() {
        return super.getFooterIds();
    }
}
