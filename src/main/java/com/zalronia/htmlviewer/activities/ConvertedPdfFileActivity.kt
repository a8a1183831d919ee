package com.zalronia.htmlviewer.activities

/** The converted PDF files. */
class ConvertedPdfFileActivity : FileListActivity("PDF", "pdf")
