/*
 * Flattens an ordered list of sections, each with an optional header and footer, into adapter
 * positions and view types. Subclasses fill a SectionList in buildSections. rebuildSections then
 * assigns each section its start and end positions, maps every position to its section and indexes
 * sections by type. The rebuild runs on attach and on refresh. getItemCount and every lookup read
 * only the maps from the last rebuild, so section edits take effect after a refresh.
 */
package com.belraren.mobile.widgets.recycler.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;

import com.belraren.mobile.widgets.recycler.holder.BaseViewHolder;

import java.util.ArrayList;

public abstract class BaseSectionAdapter<Holder extends BaseViewHolder> extends BaseAdapter<Holder> {
    private SparseArray<Section> positionToSection = new SparseArray<>();
    private SparseArray<Section> typeToSection = new SparseArray<>();
    private SectionList sections = new SectionList();
    private int itemCount;
    public static final int NO_SECTION = -1;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuildSections();
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // A header or footer type counts only when greater than 0. A type of 0 still takes a slot
        // in size but reports section.type. Unmapped positions fall back to the superclass type.
        Section section = getSection(position);
        if (section != null) {
            if (position == section.startPosition && section.headerType > 0) {
                return section.headerType;
            } else if (position == section.endPosition && section.footerType > 0) {
                return section.footerType;
            }
            return section.type;
        }
        return super.getItemViewType(position);
    }

    protected abstract void buildSections(SectionList sectionList);

    /**
     * The section list is cleared before buildSections refills it, so the layout always comes from
     * buildSections.
     */
    private void rebuildSections() {
        positionToSection.clear();
        typeToSection.clear();
        itemCount = 0;
        sections.clear();
        buildSections(sections);

        // For example, 3 items with a header give size 4 at positions 0–3. Next, 2 items with a
        // header and footer give size 4 at positions 4–7, for a count of 8. A size-0 section maps
        // no positions and ends one before its start.
        for (Section section : sections.sections) {
            section.startPosition = itemCount;
            for (int i = 0, count = section.size; i < count; i++) {
                positionToSection.put(itemCount + i, section);
            }
            itemCount += section.size;
            section.endPosition = itemCount - 1;
            // A repeated type overwrites the earlier section in this map.
            typeToSection.put(section.type, section);
        }
    }

    public void insertSection(int index, Section section) {
        // Edits the list in place; positions and counts stay as they were until refresh.
        sections.sections.add(index, section);
    }

    public void addSection(Section section) {
        sections.sections.add(section);
    }

    public void removeSection(int sectionIndex) {
        sections.sections.remove(sectionIndex);
    }

    public void refresh(boolean notify) {
        rebuildSections();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void refreshAll() {
        refresh(true);
    }

    public Section getSection(int position) {
        return positionToSection.get(position);
    }

    public int getSectionIndex(int position) {
        // Gives -1 for a position outside every section.
        return sections.sections.indexOf(positionToSection.get(position));
    }

    public Section getSectionByType(int sectionType) {
        return typeToSection.get(sectionType);
    }

    /**
     * The position must be mapped; otherwise the section is null and this throws. For example,
     * position 6 in a section starting at 4 with a header gives 6 - 4 - 1 = 1.
     */
    public int getPositionInSection(int position) {
        Section section = positionToSection.get(position);
        return position - section.startPosition - (section.headerType > 0 ? 1 : 0);
    }

    public static class Section {
        public int startPosition;
        public int endPosition;
        public int itemCount;
        public int type;
        public int headerType;
        public int footerType;
        public int size;

        /**
         * size adds one slot each for a header and a footer whose type is not -1. For example, 5
         * items with both give 7.
         */
        public Section(int itemCount, int type, int headerType, int footerType) {
            this.itemCount = itemCount;
            this.type = type;
            this.headerType = headerType;
            this.footerType = footerType;
            this.size = itemCount + (headerType != -1 ? 1 : 0) + (footerType != -1 ? 1 : 0);
        }
    }

    public static class SectionList {
        private ArrayList<Section> sections = new ArrayList<>();

        /**
         * 添加一个Section。
         *
         * @param itemCount number of items in this section
         * @param type      the type of this section, must be distinct from others
         * @param header    view type of the header, pass NO_SECTION if you don't need
         * @param footer    view type of the footer, pass NO_SECTION if you don't need
         */
        public void addSection(int itemCount, int type, int header, int footer) {
            Section section = new Section(itemCount, type, header, footer);
            sections.add(section);
        }

        @Deprecated
        public void addBareSection(int itemCount, int type) {
            addSection(itemCount, type, NO_SECTION, NO_SECTION);
        }

        public void addSectionWithHeader(int itemCount, int type, int header) {
            addSection(itemCount, type, header, NO_SECTION);
        }

        public void addSectionWithFooter(int itemCount, int type, int footer) {
            addSection(itemCount, type, NO_SECTION, footer);
        }

        /**
         * Behaves the same as the deprecated addBareSection.
         */
        public void addSectionWithoutDecor(int itemCount, int type) {
            addSection(itemCount, type, NO_SECTION, NO_SECTION);
        }

        public int getCount() {
            return sections.size();
        }

        private void clear() {
            sections.clear();
        }
    }
}
