/*
 * Splits a flat adapter range into consecutive sections, each with an optional header and footer
 * row. Subclasses describe the sections in buildSections. rebuildSections then assigns start and
 * end positions, maps each position and view type to its section, and totals the count that
 * getItemCount returns. The maps are rebuilt on attach and on reloadSections or refresh, so
 * position lookups reflect only the last rebuild.
 */
package com.belraren.mobile.widgets.recycler.adapter;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SectionAdapter extends BaseRecyclerAdapter {

    public static final int NO_POSITION = -1;
    private int itemTotal;
    private SparseArray<Section> sectionByPosition = new SparseArray<>();

    private SparseArray<Section> sectionByType = new SparseArray<>();
    private SectionList sectionList = new SectionList();

    /**
     * Example: a section of 2 items with header type 5 and no footer has totalCount 3 and covers
     * positions 0 to 2. A following section of 1 plain item covers position 3, which makes
     * itemTotal 4. If two sections share a viewType, only the later one stays in sectionByType.
     */
    private void rebuildSections() {
        sectionByPosition.clear();
        sectionByType.clear();
        itemTotal = 0;
        // The list is emptied before buildSections, so sections added through addSection or
        // insertSection are lost unless buildSections adds them again.
        sectionList.clearSections();
        buildSections(sectionList);
        for (Section range : sectionList.sections) {
            range.startPosition = itemTotal;
            int totalCount = range.totalCount;
            for (int i = 0; i < totalCount; i++) {
                sectionByPosition.put(itemTotal + i, range);
            }
            itemTotal += totalCount;
            range.endPosition = itemTotal - 1;
            sectionByType.put(range.viewType, range);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuildSections();
    }

    abstract protected void buildSections(SectionList sections);

    @Override
    final public int getItemCount() {
        return itemTotal;
    }

    public void refresh() {
        reloadSections(true);
    }

    public Section getSectionByType(int viewType) {
        return sectionByType.get(viewType);
    }

    public int getSectionIndex(int position) {
        return sectionList.sections.indexOf(sectionByPosition.get(position));
    }

    /**
     * Changes the list only; positions and counts stay as they were until reloadSections runs.
     */
    public void removeSection(int sectionIndex) {
        sectionList.sections.remove(sectionIndex);
    }

    @Override
    public final int getItemViewType(int position) {
        Section section = getSectionForPosition(position);
        if (section != null) {
            // Header and footer rows count only for type values above zero. Any other position
            // gets the section's item type, and a position outside all sections falls back to the
            // default type.
            if (position == section.startPosition && section.headerType > 0) {
                return section.headerType;
            } else if (position == section.endPosition && section.footerType > 0) {
                return section.footerType;
            }
            return section.viewType;
        }
        return super.getItemViewType(position);
    }

    public int getPositionInSection(int position) {
        Section section = sectionByPosition.get(position);
        // Example: for a section starting at 3 with a header, position 5 gives 5 - 3 - 1 = 1, the
        // second item.
        return position - section.startPosition - (section.headerType > 0 ? 1 : 0);
    }

    public void insertSection(int index, Section range) {
        sectionList.sections.add(index, range);
    }

    public void addSection(Section section) {
        sectionList.sections.add(section);
    }

    public void reloadSections(boolean notify) {
        rebuildSections();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public Section getSectionForPosition(int position) {
        return sectionByPosition.get(position);
    }

    public static class Section {
        public int itemCount;
        public int startPosition;
        public int endPosition;
        public int viewType;
        public int headerType;
        public int footerType;
        public int totalCount;

        public Section(int itemCount, int viewType, int headerType, int footerType) {
            this.itemCount = itemCount;
            this.viewType = viewType;
            this.headerType = headerType;
            this.footerType = footerType;
            // The header and the footer each add one row unless their type is -1. For example, 4
            // items with header 10 and footer -1 give a totalCount of 5.
            this.totalCount = itemCount + (headerType == -1 ? 0 : 1) + (footerType != -1 ? 1 : 0);
        }
    }

    public static class SectionList {
        private ArrayList<Section> sections = new ArrayList<>();

        public void addSectionFull(int itemCount, int type, int headerType, int footerType) {
            Section section = new Section(itemCount, type, headerType, footerType);
            sections.add(section);
        }

        public void addSectionWithHeader(int itemCount, int type, int headerType) {
            addSectionFull(itemCount, type, headerType, -1);
        }

        public void addSectionWithFooter(int itemCount, int type, int footerType) {
            addSectionFull(itemCount, type, -1, footerType);
        }

        public void addSection(int itemCount, int type) {
            addSectionFull(itemCount, type, -1, -1);
        }

        private void clearSections() {
            sections.clear();
        }

        @Deprecated
        public void addSectionLegacy(int itemCount, int type) {
            addSectionFull(itemCount, type, -1, -1);
        }

        public int getSectionCount() {
            return sections.size();
        }

    }


}
