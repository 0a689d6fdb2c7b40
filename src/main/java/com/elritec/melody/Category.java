package com.elritec.melody;

/**
 * One row of the "category" table: a category of the GEO or THEME thesaurus filed on an article.
 */
class Category {
    private Integer id;
    private String name;
    private String thesaurus;
    private int articleId;

    Integer getId() {
        return id;
    }

    void setId(Integer id) {
        this.id = id;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    void setThesaurus(String thesaurus) {
        this.thesaurus = thesaurus;
    }

    void setArticleId(int articleId) {
        this.articleId = articleId;
    }
}
