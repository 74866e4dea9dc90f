/*
 * Stand-in for the SectionedRecyclerViewAdapter library (not served here): lays its sections out
 * one after another, each as a header row followed by the section's current content rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections here have no footer, state or visibility, so every added section always shows its
 * header and items, unlike the library, which can hide a section or show loading, failed and empty
 * rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    private int headerRows(Section section) {
        return section.hasHeader() ? 1 : 0;
    }

    /** The adapter position of the section's first row. */
    private int getSectionPosition(Section section) {
        int position = 0;
        for (Section each : sections) {
            if (each == section) {
                return position;
            }
            position += headerRows(each) + each.getContentItemsTotal();
        }
        throw new IllegalArgumentException("Section is not in this adapter");
    }

    public void notifyHeaderChangedInSection(Section section) {
        if (section.hasHeader()) {
            notifyItemChanged(getSectionPosition(section));
        }
    }

    /** Tells the list that itemCount of the section's rows, from its row position on, are gone. */
    public void notifyItemRangeRemovedFromSection(Section section, int position, int itemCount) {
        notifyItemRangeRemoved(getSectionPosition(section) + headerRows(section) + position, itemCount);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += headerRows(section) + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int index = 0; index < sections.size(); index++) {
            Section section = sections.get(index);
            int rows = headerRows(section) + section.getContentItemsTotal();
            if (position < start + rows) {
                int type = section.hasHeader() && position == start ? HEADER : ITEM;
                return index * 2 + type;
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == HEADER;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.parameters.headerResourceId : section.parameters.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int rows = headerRows(section) + section.getContentItemsTotal();
            if (position < start + rows) {
                if (section.hasHeader() && position == start) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - start - headerRows(section));
                }
                return;
            }
            start += rows;
        }
    }
}
