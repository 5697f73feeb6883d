/* Open Measurement service script. The partner build of this script is not available here, so no measurement script is bundled; ad pages get this comment injected in its place. */
