package com.zalronia.htmlviewer.activities

/** The edited code files. */
class EditedCodeFileActivity : FileListActivity("Edited")
