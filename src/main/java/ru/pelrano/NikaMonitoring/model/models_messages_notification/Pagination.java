package ru.pelrano.NikaMonitoring.model.models_messages_notification;

/**
 * The "pagination" object of a messages answer; a key the server leaves out stays 0.
 */
public class Pagination {
    private int page;
    private int recordsPerPage;
    private int totalPages;
    private int totalRecords;
    private int totalPageRecords;

    public void setPage(int page) {
        this.page = page;
    }

    public void setRecordsPerPage(int recordsPerPage) {
        this.recordsPerPage = recordsPerPage;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public void setTotalPageRecords(int totalPageRecords) {
        this.totalPageRecords = totalPageRecords;
    }

    @Override
    public String toString() {
        return "Pagination{" +
                "page=" + page +
                ", recordsPerPage=" + recordsPerPage +
                ", totalPages=" + totalPages +
                ", totalRecords=" + totalRecords +
                ", totalPageRecords=" + totalPageRecords +
                '}';
    }
}
